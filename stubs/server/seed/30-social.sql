-- Replacement server (stubs/server) data: social posts of the businesses' social modules (module 19) and the state of the Twitter stand-in
-- (Social.java): the one local Twitter account, the OAuth tokens it issued, its favourites and retweets.
-- created_time is epoch seconds; object_id is the post's id on its network (a number for Twitter).

CREATE TABLE social_post (post_id INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, network VARCHAR(20), object_id VARCHAR(50),
  name VARCHAR(200) DEFAULT '', story VARCHAR(500) DEFAULT '', caption VARCHAR(500) DEFAULT '', description VARCHAR(2000) DEFAULT '',
  message VARCHAR(2000) DEFAULT '', created_time BIGINT, fromid VARCHAR(300) DEFAULT '', type VARCHAR(20) DEFAULT 'status',
  status_type VARCHAR(30) DEFAULT '', media_url VARCHAR(300) DEFAULT '', video_source VARCHAR(300) DEFAULT '', link VARCHAR(300) DEFAULT '',
  likes_count INT DEFAULT 0, tweet_count INT DEFAULT 0, rateimg VARCHAR(300) DEFAULT '', position INT DEFAULT 0);

-- kind: request (until exchanged) | access
CREATE TABLE twitter_token (token VARCHAR(100) PRIMARY KEY, secret VARCHAR(100), kind VARCHAR(10), callback VARCHAR(300) DEFAULT '',
  verifier VARCHAR(100) DEFAULT '', user_id BIGINT DEFAULT 0);
CREATE TABLE twitter_account (user_id BIGINT PRIMARY KEY, screen_name VARCHAR(100), name VARCHAR(200));
CREATE TABLE twitter_favorite (user_id BIGINT, object_id VARCHAR(50), PRIMARY KEY (user_id, object_id));
CREATE TABLE twitter_retweet (user_id BIGINT, object_id VARCHAR(50), PRIMARY KEY (user_id, object_id));

INSERT INTO twitter_account (user_id, screen_name, name) VALUES (4200, 'standin_user', 'Stand-in User');

INSERT INTO social_post (biz_id, network, object_id, name, story, caption, description, message, created_time, fromid, type,
  status_type, media_url, video_source, link, likes_count, tweet_count, rateimg, position) VALUES
 (102, 'twitter', '880000000000000001', 'City Gym', '', '', '', 'New spinning class on Tuesdays at 18:00!', 1796536000,
  '{base}/bizImages/icon102.png', 'status', '', '', '', 'http://citygym.example/spinning', 12, 3, '', 1),
 (102, 'facebook', '102_500000000000001', 'City Gym', 'City Gym added a new photo.', 'Our new weights room', '', 'Come and try it.',
  1796436000, '102000000000001', 'photo', 'added_photos', '{base}/bizImages/gym_photo.png', '', '', 25, 0, '', 2),
 (102, 'facebook', '102_500000000000002', 'City Gym', '', '', 'Coach Carla shows the warm-up.', '', 1796336000, '102000000000001',
  'video', 'added_video', '{base}/bizImages/gym_video.png', 'https://www.youtube.com/watch?v=warmup00001', '', 8, 0, '', 3),
 (102, 'yelp', 'yelp-citygym-1', 'Sam R.', '', '', '', 'Friendly coaches and clean showers.', 1796236000,
  '{base}/bizImages/yelp_user.png', 'review', '', '', '', 'http://yelp.example/citygym', 4, 0, '{base}/bizImages/stars4.png', 4);
